/*
 * Search result model in which Data holds two lists of the same Info type, Tours and Teams. Each
 * entry is an id, a name and two integer lists, ExtNation and ExtTour. Getters hand back the
 * stored lists themselves, so a null field reaches callers as null. As in CustomBean, the nested
 * classes are inner, so each needs an enclosing instance.
 */
package com.ralrarix.soccermaster.bean;

import java.util.ArrayList;
import java.util.List;

public class CustomSearchBean extends BaseBean { 

	private SearchBean Data;
	
	public SearchBean getData() {
		return Data;
	}

	public void setData(SearchBean data) {
		Data = data;
	}

	public class SearchBean{
		
		private ArrayList<Info> Tours;
		
		private ArrayList<Info> Teams;

		public ArrayList<Info> getTours() {
			return Tours;
		}

		public void setTours(ArrayList<Info> tours) {
			Tours = tours;
		}

		public ArrayList<Info> getTeams() {
			return Teams;
		}

		public void setTeams(ArrayList<Info> teams) {
			Teams = teams;
		}

	}


	
	public class Info {
		
		private int Id;
		
		private String Name;
		
		private List<Integer> ExtNation;
		
		private List<Integer> ExtTour;

		public int getId() {
			return Id;
		}

		public void setId(int id) {
			Id = id;
		}

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}

		public List<Integer> getExtNation() {
			return ExtNation;
		}

		public void setExtNation(List<Integer> extNation) {
			ExtNation = extNation;
		}

		public List<Integer> getExtTour() {
			return ExtTour;
		}

		public void setExtTour(List<Integer> extTour) {
			ExtTour = extTour;
		}
	}
	

	

}
