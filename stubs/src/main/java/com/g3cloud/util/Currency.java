package com.g3cloud.util;

/**
 * Stand-in for the host platform's Currency, which tenant templates import; they call none of its
 * members.
 */
public class Currency {
}
