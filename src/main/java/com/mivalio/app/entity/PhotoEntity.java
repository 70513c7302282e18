/*
 * Public-field holder of three strings: id, path and ischeck.
 */
package com.mivalio.app.entity;

public class PhotoEntity {
	public String id, path, ischeck;
}
