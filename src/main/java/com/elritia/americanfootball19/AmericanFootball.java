package com.elritia.americanfootball19;

import com.elritia.phoenix.PhoenixActivity;

public class AmericanFootball extends PhoenixActivity
{
   // Load the native game library.
	static
	{
		// Runs once when the class is first loaded, so the native methods declared in the Phoenix
		// classes resolve before the activity uses them.
		System.loadLibrary("americanfootball");
	}
}
