package com.ralrarix.soccermaster.utils;

/**
 * Declares no members.
 */
public class DialogUtil {
}
