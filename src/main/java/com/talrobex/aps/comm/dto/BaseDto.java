/*
 * Common superclass that gives every reply type the shared error field.
 */
package com.talrobex.aps.comm.dto;

/**
 * Base of every reply from the platform server. A non-empty error is the server's message for a
 * failed request.
 */
public class BaseDto {
	public String error;
}
