package unnamed;

/**
 * The owner that CsvFileFilter is made for.
 */
class VideoDump {
}
