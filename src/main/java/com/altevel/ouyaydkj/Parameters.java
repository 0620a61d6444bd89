/*
 * Reads the launcher file name, pause screen file name and episode id from string resources
 * through the application's current context, cast to MainActivity, and passes through
 * MainApplication's getUDID value.
 */
package com.altevel.ouyaydkj;

public class Parameters
{
	public String getSwfLauncherFilename()
	{
		return ((MainActivity) MainApplication.getInstance().getContext()).getResources().getString( R.string.swf_launcher_name );
	}
	
	public String getPauseScreenFileName()
	{
		return ((MainActivity) MainApplication.getInstance().getContext()).getResources().getString( R.string.pause_screen_name );
	}
	
	public String getOpenUDID()
	{
		return MainApplication.getInstance().getUDID();
	}
	
	public String getEpisodeId()
	{
		return ((MainActivity) MainApplication.getInstance().getContext()).getResources().getString( R.string.episode_id );
	}
}
