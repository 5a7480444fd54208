/*
 * Declares an empty public class with no fields, methods or state.
 */
package com.quanovio.plugin.controller;

public class ReturnEnumController {

}
