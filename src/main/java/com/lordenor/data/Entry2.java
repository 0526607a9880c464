package com.lordenor.data;

/**
 * Base of the beans that util.JSONParser fills by reflection. A subclass needs a public no-arg
 * constructor, fields named as the JSON keys and a public setter for each.
 */
public class Entry2 {

}
