/**
 * Connection states of a Grid; getHtmlStatus labels CONNECTING and STOP alike.
 */
enum GridStatus {
	CONNECTING,
	DROP,
	RUNNING,
	STOP;
}
