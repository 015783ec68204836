/*
 * A drive-specific name for ApiError, with nothing added.
 */
package com.github.ralmelia.parser.merge.drive;

public class DriveError extends ApiError {
}
