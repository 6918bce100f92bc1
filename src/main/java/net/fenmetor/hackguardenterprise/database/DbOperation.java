/*
 * Names the four kinds of database operation: insert, update, query and delete.
 */
package net.fenmetor.hackguardenterprise.database;

public enum DbOperation {

	INSERT,
	UPDATE,
	QUERY,
    DELETE

}
