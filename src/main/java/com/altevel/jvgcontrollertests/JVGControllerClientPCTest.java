/*
 * Starts a controller client with the test delegate, a fixed service name and UUID, and a fixed
 * player id and name, then spins forever to keep the process alive.
 */
package com.altevel.jvgcontrollertests;

import com.altevel.jvgcontroller.JVGControllerClient;

import java.io.IOException;
import java.util.UUID;

public class JVGControllerClientPCTest 
{
	/**
	 * Static so the test delegate can send through it from its timer.
	 */
	public static JVGControllerClient client;
	
	public static void main(String[] args)
	{
 		try
 		{
			client = new JVGControllerClient(new JVGControllerClientPCTestDelegate(), null, "jackcontroller", UUID.fromString("20E9F380-C89D-11E2-8B8B-0800200C9A66"));	
 			client.setPlayerId("TESTPLAYERID");
 			client.setPlayerName("Test Player, yo!");
 			client.start();
		}
		catch(IOException e) 
		{
			System.out.println("JVGControllerClientPCTest - " + e);
			return;
		}
 	
 		while(true) {}
	}
}
