/*
 * Stand-in for a game app's DefaultBean (com.game.strategy.ui.bean), which no registry serves.
 * unnamed.BeanCallback only passes it on, so it has no members.
 */
package com.game.strategy.ui.bean;

public class DefaultBean {
}
