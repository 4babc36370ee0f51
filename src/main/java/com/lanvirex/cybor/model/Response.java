/*
 * An empty model class with no fields or methods.
 */
package com.lanvirex.cybor.model;

public class Response {
}
