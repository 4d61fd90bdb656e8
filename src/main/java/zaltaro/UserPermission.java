/*
 * Carries one user's two passwords, admin state and permission flags as plain fields, each with a
 * getter and setter pair that stores whatever it is given.
 */
package zaltaro;

/**
 * What Permission holds for the connected user: the user and admin passwords, the admin state and
 * the permission flags. Both passwords are empty until set.
 */
public class UserPermission {
	private String userPassword = "";
	private String adminPassword = "";
	/**
	 * Admin state is an int, not a boolean; the setter accepts any value.
	 */
	private int isAdmin = 0;
	/**
	 * Starts at 0, so no flag bit is set until setPermissionFlags runs.
	 */
	private int permissionFlags = 0;

	public void setUserPassword(String content) { userPassword = content; }
	public void setAdminPassword(String content) { adminPassword = content; }
	public void setIsAdmin(int content) { isAdmin = content; }
	public void setPermissionFlags(int content) { permissionFlags = content; }

	public String getUserPassword() { return userPassword; }
	public String getAdminPassword() { return adminPassword; }
	public int getIsAdmin() { return isAdmin; }
	public int getPermissionFlags() { return permissionFlags; }
}
