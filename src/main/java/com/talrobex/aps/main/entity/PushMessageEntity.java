/*
 * ORMLite-mapped row of one push message. id is the primary key, so createOrUpdate with an
 * existing id replaces that row.
 */
package com.talrobex.aps.main.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A received push message as kept for the message centre. messageCreateDateTime is
 * "yyyy-MM-dd HH:mm:ss", so sorting the text sorts by time.
 */
@DatabaseTable
public class PushMessageEntity {
	@DatabaseField(id = true)
	public String id;
	@DatabaseField
	public String title;
	@DatabaseField
	public String content;
	@DatabaseField
	public String messageCreateDateTime;
}
