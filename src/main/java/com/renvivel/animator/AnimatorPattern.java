package com.renvivel.animator;

/**
 * Animation styles that AnimatorBuilder.applyPattern maps to its six factories.
 */
public enum AnimatorPattern {
    SCALE, SCALEMIDDLE, SCALERIGHTBOTTOM, SCALERIGHTBOTTOMINVER,
    // 水平
    TRANSLATIONX, TRANSLATIONXOUT
}
