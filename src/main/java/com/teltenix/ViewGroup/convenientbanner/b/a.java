package com.teltenix.ViewGroup.convenientbanner.b;

/**
 * Page holder factory of a ConvenientBanner: returns a new b.b holder for each page.
 */
public interface a {
    Object a();
}
