/*
 * Starts a controller server on the local host address at port 6770 with a test name, description
 * and UUID, begins broadcasting, then spins forever; a startup IOException is silently ignored.
 */
package com.altevel.jvgcontrollertests;

import com.altevel.jvgcontroller.JVGControllerServer;

import java.io.IOException;
import java.net.InetAddress;
import java.util.UUID;

public class JVGControllerServerPCTest 
{
	public static void main(String[] args)
	{
		System.out.println("Starting server");
		try
		{
			JVGControllerServer s = new JVGControllerServer(new PCTestDelegate(), InetAddress.getLocalHost(), 6770, "jackcontroller", "Test PC Server!", "Test server on PC", UUID.fromString("20E9F380-C89D-11E2-8B8B-0800200C9A66"));
			s.startServer();
			s.startBroadcasting();
		}
		catch(IOException e)
		{
			
		}
		
		while(true){}
	}
}
