/*
 * Declares an empty class that has no fields or methods.
 */
package com.fr.file.filetree;

public class FileNode {
}
