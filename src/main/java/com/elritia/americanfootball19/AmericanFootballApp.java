package com.elritia.americanfootball19;

import com.elritia.phoenix.PhoenixApplication;

// Subclass PhoenixApplication here.
public class AmericanFootballApp extends PhoenixApplication
{

}
