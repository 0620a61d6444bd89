/*
 * Maps the screen size onto one entry of a fixed table of layout resolutions and derives a
 * centred, uniformly scaled viewport for it. getPlatformLayout must run first: it stores the
 * screen size and chosen table index in static fields that getContentViewportForDevice reads. It
 * also caches the layout name, so later calls ignore their arguments. The viewport call caches its
 * rectangle and leaves an inverse scale factor that getContentScaleFactorForDevice returns.
 */
package com.altevel.ouyaydkj;

import android.graphics.Rect;
import android.util.Log;

public class Platform 
{
	   
    private static final String LOG_TAG 	= "Platform";	
    
    private static Platform mInstance = new Platform();
    
    private static Rect mViewport;
   
    private static int iResolutionIndex;
    private static int iScreenWidth;
    private static int iScreenHeight;

    // scale factor to go from native resolution to base device resolution
    private static float fScaleFactor;
    
    /**
     * Parallel tables: entry i of the width, height and name arrays describes one layout, so all
     * three must keep the same length and order, and the scan is bounded by the width array.
     */
    private static final int[] iResolutionWidth  = { 480, 
    												 568,
    												 800,
    												 854,
    												 960,
    												 1024,
    												 1024,
    												 1024, 
    												 1024, 
    												 1196, 
    												 1280, 
    												 1280,
    												 1280,
    												 1280,
    												 1920,
    												 1920 };
    private static final int[] iResolutionHeight = { 320, 
    												 320,
    												 480,
    												 480,
    												 540,
    												 552,
    												 580,
    												 600, 
    												 768, 
    												 768, 
    												 720, 
    												 736,
    												 752,
    												 800,
    												 1080,
    												 1200 };
    private static final String[] sResolutionName = { "iPhone",
    												  "iPhone5",
    												  "SmallWS",
    												  "MedWS",
    												  "HTCOne",
    												  "NormalWS",
    												  "Fire",
    												  "LargeSD", 
    												  "iPad", 
    												  "Nexus4",
    												  "GalaxyS3",
    												  "Nexus7",
    												  "LargeWS",
    												  "FireHD7",
    												  "FullHD",
    												  "FireHD8" };
    
    
    private static String sPlatformLayout;
    
    private Platform()
    {
    }
    
    public static Platform getInstance() 
    {        
        return mInstance;
    }

    /**
     * Candidates rank exact size first, then exact aspect ratio, then same height with the nearest
     * smaller width, then the largest table area fitting inside the screen. Example: 1366 x 768
     * matches no size or ratio exactly, and among same-height entries 1196 is nearer than 1024, so
     * the 1196 x 768 name wins.
     */
    public static String getPlatformLayout(int width, int height) 
    {

    	// Only the first call computes; later calls return the cached name whatever width and
    	// height are passed.
    	if(sPlatformLayout == null)
    	{        		
	        iScreenWidth = width;
	        iScreenHeight = height;
	        iResolutionIndex = -1;
	       
	        int perfectMatchIndex 			= -1;
	    	int closestWidthMatchIndex 		= -1;
	    	int smallestPixelDifferenceIndex= -1;
	    	int closestAspectRatioIndex 	= -1;    	
	    	int pixelDifference 			= Integer.MAX_VALUE;
	    	int currentPixelDifference;
	    	int totalScreenPixels 			= iScreenWidth * iScreenHeight;
	    	float screenRatio				= (float) width / (float) height;
	    	
	    	
	    	// log out screen resolution
	    	Log.d(LOG_TAG, "Screen Resolution = " + iScreenWidth + "x" + iScreenHeight );
	    	    	
	  
	    	// scan list of resolutions  	
	    	for(int i = 0; i < iResolutionWidth.length; ++i)
	    	{
	    		// check if we have an exact match
	    		if(iScreenWidth == iResolutionWidth[i] && iScreenHeight == iResolutionHeight[i])
	    		{
	    			Log.d(LOG_TAG, "found perfect match " + sResolutionName[i] );
	    			perfectMatchIndex = i;
	    			// Stopping here is safe because an exact match outranks every other candidate.
	    			break;
	    		}
	    		else if(iScreenHeight == iResolutionHeight[i] && iScreenWidth > iResolutionWidth[i]
	    				&& (closestWidthMatchIndex == -1 || (iScreenWidth - iResolutionWidth[i]) < (iScreenWidth - iResolutionWidth[closestWidthMatchIndex])))
	    		{
	    			Log.d(LOG_TAG, "closest match = (" + iResolutionWidth[i] + " x " + iResolutionHeight[i] + ")");
	    			closestWidthMatchIndex = i;
	    		}
	    		// else check if this is smallest pixel difference match
	    		else if(iScreenWidth >= iResolutionWidth[i] && iScreenHeight >= iResolutionHeight[i])
	    		{
	    			// Screen area minus table area; strict less-than keeps the earlier entry on a
	    			// tie.
	    			currentPixelDifference =  totalScreenPixels-(iResolutionWidth[i] * iResolutionHeight[i]);
	    			if(currentPixelDifference < pixelDifference)
	    			{        				
	        			Log.d(LOG_TAG, "less pixel difference = " + sResolutionName[i] + " (" + iResolutionWidth[i] + " x " + iResolutionHeight[i] + ")");
	    				smallestPixelDifferenceIndex 	= i;
	    				pixelDifference 				= currentPixelDifference;
	    			}
	    			
	    			float aRatio = (float) iResolutionWidth[i] / (float) iResolutionHeight[i];
	    			// Exact float equality, so only identical ratios count, e.g. 960 x 640 against
	    			// 480 x 320, both 1.5; a later matching entry replaces an earlier one.
	    			if ( aRatio == screenRatio )
	    			{
	    				Log.d(LOG_TAG, "aspect ratio match = " + sResolutionName[i] + " (" + iResolutionWidth[i] + " x " + iResolutionHeight[i] + ") = " + aRatio);
	    				closestAspectRatioIndex = i;
	    			}
	    			
	    		}      		
    		}    		
	    	
	    	// default to perfect match first
	    	iResolutionIndex = perfectMatchIndex;
	    	
	    	// else default to aspect ratio match second
	    	if(iResolutionIndex == -1)
	    	{
	    		if ( closestAspectRatioIndex != -1 )
	    		{
	    			iResolutionIndex = closestAspectRatioIndex;
	    		}
	    		// else default to closest width match third 
	    		else if(closestWidthMatchIndex != -1)
	    		{
	    			iResolutionIndex = closestWidthMatchIndex;
	    		}
	    		// else default to smallest pixel difference last
	    		else
	    			iResolutionIndex = smallestPixelDifferenceIndex;
	    	}
	        
	    	sPlatformLayout = sResolutionName[iResolutionIndex];
	    	
		    Log.d(LOG_TAG, "Screen Layout: " + sPlatformLayout);
    	}
    	else
    	{
		    Log.d(LOG_TAG, "JackPlatformUtils::getPlatformId returning " + sPlatformLayout);
    	}
        return sPlatformLayout;
    }
   
    /**
     * Scale the screen resolution by a uniform amount to fit the selected layout
     * resolution (eg 480 x 320 for iPhone), centering the result on the screen.
     * 
     * @return the viewport rectangle
     */
    public static Rect getContentViewportForDevice()
    {
    	// Computed once; repeated calls return the same Rect object.
    	if( mViewport != null )
    	{
    		Log.d( LOG_TAG, "getContentViewportForDevice returning previous viewport");
    	}
    	else
    	{    		
	    	mViewport = new Rect();	 
	    	
	    	// Fits the layout inside the screen using the smaller axis ratio, then centres it.
	    	// Example: 960 x 640 on the 480 x 320 layout gives ratios 2 and 2, a 960 x 640
	    	// rectangle at offset 0,0, and a stored factor of 0.5. For 1366 x 768 on 1196 x 768
	    	// the factor is 1 and the left offset is (1366 - 1196) / 2 = 85.
	    	float xRatio 		= (float) iScreenWidth / (float) iResolutionWidth[iResolutionIndex];
	    	float yRatio 		= (float) iScreenHeight / (float) iResolutionHeight[iResolutionIndex];
	    	
	    	fScaleFactor 	= xRatio <= yRatio ? xRatio : yRatio;
	       
	    	
	    	// right and bottom hold the scaled width and height, not edge coordinates offset by
	    	// left and top.
	    	mViewport.right  = (int)(fScaleFactor * iResolutionWidth[iResolutionIndex]);
	    	mViewport.bottom = (int)(fScaleFactor * iResolutionHeight[iResolutionIndex]);
	    	mViewport.left	 = (iScreenWidth - mViewport.right ) / 2;
	    	mViewport.top	 = (iScreenHeight- mViewport.bottom ) / 2;

	    	Log.d( LOG_TAG, "getContentViewportForDevice: (" + iResolutionWidth[iResolutionIndex] + " x " + iResolutionHeight[iResolutionIndex] + ")" + " * " + fScaleFactor);
	    	Log.d( LOG_TAG, "getContentViewportForDevice: (" + mViewport.left + ", " + mViewport.top + ", " + mViewport.right + " x " + mViewport.bottom + ")");
 	    
	    	// inverse scale factor for use in engine
	    	fScaleFactor = 1.0f / fScaleFactor;
    	}    	
    	return mViewport;
    }
    
    /**
     * Returns 0 until getContentViewportForDevice has run.
     */
    public static float getContentScaleFactorForDevice()
    {
    	return fScaleFactor;
    }   
}
