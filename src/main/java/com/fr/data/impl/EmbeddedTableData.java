package com.fr.data.impl;

/**
 * Declares no members, so an instance holds no state.
 */
public class EmbeddedTableData {
}
