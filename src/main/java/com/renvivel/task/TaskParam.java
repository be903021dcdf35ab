/*
 * Empty base type for the parameter a TaskSpec hands to its loader.
 */
package com.renvivel.task;

public class TaskParam {

    public TaskParam() {
    }
}
