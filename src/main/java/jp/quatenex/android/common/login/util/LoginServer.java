/*
 * Keeps the chosen ServerType, REAL until setServer runs. setServer pushes the type into the login
 * and join API implementations and into both activities, so all of them use the same target.
 * getServer returns the stored type's getServer value.
 */
package jp.quatenex.android.common.login.util;

import jp.quatenex.android.common.login.LoginActivity;
import jp.quatenex.android.common.login.NewAccountActivity;
import jp.quatenex.android.common.login.api.JoinAPIImpl;
import jp.quatenex.android.common.login.api.LoginAPIImpl;
import jp.quatenex.android.common.login.api.ServerType;

public class LoginServer
{
	static ServerType serverType = ServerType.REAL;
	public static void setServer(ServerType server)
	{
		serverType = server;
		LoginAPIImpl.setServerType(serverType);
		JoinAPIImpl.setServerType(serverType);
		LoginActivity.setServerType(serverType);
		NewAccountActivity.setServerType(serverType);
	}

	public static String getServer()
	{
		return serverType.getServer();
	}
}
