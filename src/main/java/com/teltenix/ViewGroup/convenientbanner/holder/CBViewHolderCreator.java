package com.teltenix.ViewGroup.convenientbanner.holder;

/**
 * Page holder factory of a ConvenientBanner: returns a new Holder for each page.
 */
public interface CBViewHolderCreator {
    Object createHolder();
}
