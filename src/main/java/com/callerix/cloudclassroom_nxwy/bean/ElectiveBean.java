/*
 * Holds a parsed reply with a status code and two separate lists of Elective entries, elective and
 * unelective. The accessors store and return both lists as they were given.
 */
package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

public class ElectiveBean {

	private int status;
	private List<Elective> elective;
	private List<Elective> unelective;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<Elective> getElective() {
		return elective;
	}

	public void setElective(List<Elective> elective) {
		this.elective = elective;
	}

	public List<Elective> getUnelective() {
		return unelective;
	}

	public void setUnelective(List<Elective> unelective) {
		this.unelective = unelective;
	}

}
