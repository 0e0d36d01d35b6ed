package com.learn.language.dto;

/**
 * Common type of the rows that a DataTask hands to a DataCallback.
 */
public class BaseData {
}
