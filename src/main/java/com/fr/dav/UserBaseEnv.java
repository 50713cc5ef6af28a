/*
 * Declares an empty class that has no fields or methods.
 */
package com.fr.dav;

public class UserBaseEnv {
}
