package com.ralrarix.soccermaster.utils.navigator;

/**
 * Interface for class that can handle navigation action.
 * 
 */
public interface NavigatorListener {

    /**
     * Perform some action according to a given navigator action.
     * 
     * @param action an navigator action
     */
    public void handleNavigation(NavigatorAction action);

}
