/*
 * Empty serializable type; User keeps two lists of these.
 */
package com.pritatro.wordfillfree.model;

import java.io.Serializable;

public class Achievement implements Serializable {
}
