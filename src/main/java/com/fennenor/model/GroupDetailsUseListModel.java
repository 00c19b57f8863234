/*
 * Serializable holder of one user id, with no accessors.
 */
package com.fennenor.model;

import java.io.Serializable;

public class GroupDetailsUseListModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String user_id;
}
