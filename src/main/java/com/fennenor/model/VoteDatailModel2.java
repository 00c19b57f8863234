/*
 * Serializable vote-detail holder that keeps the caller's own result as a string and a list of
 * VoteDatailModel3 results, with a fixed serialVersionUID of 1.
 */
package com.fennenor.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VoteDatailModel2 implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String own_result;
	
	private ArrayList<VoteDatailModel3> results;

	public String getOwn_result() {
		return own_result;
	}

	public void setOwn_result(String own_result) {
		this.own_result = own_result;
	}

	public ArrayList<VoteDatailModel3> getResults() {
		return results;
	}

	public void setResults(ArrayList<VoteDatailModel3> results) {
		this.results = results;
	}
	
	
}
