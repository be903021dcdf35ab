/*
 * Empty key type; compares by identity, so each instance is distinct.
 */
package com.renvivel.task;

public class TaskKey {

    public TaskKey() {

    }
}
