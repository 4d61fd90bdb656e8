/*
 * Holds one user's permission state in a UserPermission object and answers access checks against
 * it. permissionInit and permissionsUpdate set or clear bits in an int flag set. permissionsCheck
 * and permissionsCheckPassword let through anyone whose admin value is 1.
 * permissionsUpdateAdminPassword turns admin mode on only when the given password equals a
 * non-empty stored admin password. Most methods that change state are synchronized on this object;
 * the check methods are not.
 */
package zaltaro;

public class Permission {

	private UserPermission permissions;
	
	public Permission()
	{
		permissions = new UserPermission();
	}
	
	// permissions
	public static final int PERMISSION_TRAVEL 		= 1;
	/**
	 * Each constant is a single bit, so several can be combined in one int; for example FLY | WALK
	 * = 2 + 8 = 10.
	 */
	public static final int PERMISSION_FLY    		= 2;
	public static final int PERMISSION_DRIVE  		= 4;
	public static final int PERMISSION_WALK   		= 8;
	public static final int PERMISSION_SCRIPTS 		= 16;
	public static final int PERMISSION_SCENARII	 	= 32;
	public static final int PERMISSION_CONTEXTS 	= 64;
	public static final int PERMISSION_ANNOTATE 	= 128;
	public static final int PERMISSION_SETTINGS     = 512;
	public static final int PERMISSION_VISIBILITY   = 1024;
	
	//////////////////////////////////////////////////////////

	
	public synchronized void setUserPassword(String content){ permissions.setUserPassword(content); }
	public synchronized void setAdminPassword(String content){ permissions.setAdminPassword(content); }
	public synchronized void setIsAdmin(int content){ permissions.setIsAdmin(content); }
	public synchronized void setPermissionFlags(int content){ permissions.setPermissionFlags(content); }
	
	public String getUserPassword(){ return permissions.getUserPassword(); }
	public String getAdminPassword(){ return permissions.getAdminPassword(); }
	
	public int getIsAdmin(){ return permissions.getIsAdmin(); }
	public int getPermissionFlags(){ return permissions.getPermissionFlags(); }
	
	public UserPermission getPermissions()
	{
		return permissions;
	}
	
	///////////////////////////////////////////

	public synchronized void permissionInit(String permissionsString) {
		// Matching is by substring anywhere in the string and only ever adds bits, so "fly walk"
		// sets 10 and flags already set stay set; a null string throws NullPointerException.
		if (permissionsString.indexOf("travel") != -1) {
			permissions.setPermissionFlags(permissions.getPermissionFlags() | PERMISSION_TRAVEL);
		}
		if (permissionsString.indexOf("fly") != -1) {
			permissions.setPermissionFlags(permissions.getPermissionFlags() | PERMISSION_FLY);
		}
		if (permissionsString.indexOf("drive") != -1) {
			permissions.setPermissionFlags(permissions.getPermissionFlags() | PERMISSION_DRIVE);
		}
		if (permissionsString.indexOf("walk") != -1) {
			permissions.setPermissionFlags(permissions.getPermissionFlags() | PERMISSION_WALK);
		}
		if (permissionsString.indexOf("scripts") != -1) {
			permissions.setPermissionFlags(permissions.getPermissionFlags() | PERMISSION_SCRIPTS);
		}
		if (permissionsString.indexOf("scenarii") != -1) {
			permissions.setPermissionFlags(permissions.getPermissionFlags() | PERMISSION_SCENARII);
		}
		if (permissionsString.indexOf("contexts") != -1) {
			permissions.setPermissionFlags(permissions.getPermissionFlags() | PERMISSION_CONTEXTS);
		}
		if (permissionsString.indexOf("annotate") != -1) {
			permissions.setPermissionFlags(permissions.getPermissionFlags() | PERMISSION_ANNOTATE);
		}
		if (permissionsString.indexOf("settings") != -1) {
			permissions.setPermissionFlags(permissions.getPermissionFlags() | PERMISSION_SETTINGS);
		}
		if (permissionsString.indexOf("visibility") != -1) {
			permissions.setPermissionFlags(permissions.getPermissionFlags() | PERMISSION_VISIBILITY);
		}
	}
	
	public synchronized void permissionsUpdate(int flag, int value)
	{
		// Example: flags 10 with flag 2 and value 0 gives 10 & ~2 = 8; any nonzero value sets the
		// bit instead.
		int pFlags = permissions.getPermissionFlags();
		
		if (value == 0) {
			permissions.setPermissionFlags(pFlags & (~flag));
		} else {
			permissions.setPermissionFlags(pFlags | flag);
		}
	}

	/**
	 * Returns 1 for allowed and 0 for denied; when flag combines several bits, sharing any one of
	 * them is enough.
	 */
	public int permissionsCheck(int flag) {
		// admins pass every check; users need the flag
		if ((permissions.getIsAdmin() != 1) && ((permissions.getPermissionFlags() & flag) == 0)) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * An empty stored user password denies every non-admin, whatever password is passed.
	 */
	public int permissionsCheckPassword(String password) {
		// admins pass; users need a non-empty matching password
		if (permissions.getIsAdmin() != 1) {
			if (permissions.getUserPassword().equals("")) {
				return 0;
			} else {
				if (!password.equals(permissions.getUserPassword())) {
					return 0;
				} else {
					return 1;
				}
			}
		}

		return 1;

	}
	
	public void permissionsUpdatePassword(String password) {
		permissions.setUserPassword(password);
	}
	
	/**
	 * Returns the resulting admin value, so a wrong password also revokes admin mode granted
	 * earlier.
	 */
	public synchronized int permissionsUpdateAdminPassword(String password) {
		// without an admin password, admin mode stays off
		if (permissions.getAdminPassword().equals("")) {
			permissions.setIsAdmin(0);
		} else if (password.equals(permissions.getAdminPassword())) {
			permissions.setIsAdmin(1);
		} else {
			permissions.setIsAdmin(0);
		}
		return permissions.getIsAdmin();
	}
	
	public synchronized void permissionsClearAdminPassword()
	{
			permissions.setIsAdmin(0);
	}
	
	public boolean adminCheck()
	{
		return permissions.getIsAdmin() == 1;
	}

}
