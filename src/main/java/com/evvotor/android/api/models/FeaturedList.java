/*
 * Wraps a list of Featured entries in one public field.
 */
package com.evvotor.android.api.models;

import java.util.List;

public class FeaturedList {
    public List<Featured> list;
}
