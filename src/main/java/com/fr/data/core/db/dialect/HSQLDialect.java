package com.fr.data.core.db.dialect;

/**
 * HSQLDB's dialect. HSQLDB takes the standard SQL that Update builds as it is, so Update needs
 * nothing of it but the type.
 */
public class HSQLDialect {
}
