/*
 * Chat user type that adds nothing to EaseUser; its constructor only passes the username up.
 */
package com.telrerex.telrerex.domain;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser{

	public RobotUser(String username) {
		super(username);
	}

}
