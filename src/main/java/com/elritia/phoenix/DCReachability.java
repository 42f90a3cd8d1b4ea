package com.elritia.phoenix;

/**
 * Reachability module; the engine asks nothing of it yet.
 */
public class DCReachability
{
}
