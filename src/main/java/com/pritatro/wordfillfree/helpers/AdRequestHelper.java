/*
 * Declares an empty class with no fields or methods.
 */
package com.pritatro.wordfillfree.helpers;

public class AdRequestHelper {

}
