package meta

/**
 * Marks a field whose value is private data, not to be printed in clear.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.BINARY)
annotation class Sensitive
