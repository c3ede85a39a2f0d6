package com.dalrotix.ethiopiacall.sipcore.engine;

/** A presence buddy, as MyAppObserver names it. The app adds none. */
public class MyBuddy {
}
