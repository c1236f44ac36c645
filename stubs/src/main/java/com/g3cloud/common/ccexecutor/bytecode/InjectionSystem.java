package com.g3cloud.common.ccexecutor.bytecode;

/**
 * Stand-in for the host platform's InjectionSystem, which trigger templates import; they call none
 * of its members.
 */
public class InjectionSystem {
}
