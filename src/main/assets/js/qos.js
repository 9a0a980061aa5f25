/*
 * QoS tracking module (CommonJS, run by JSTrackingEngine). track gets an app, page or video event,
 * trackMedia a media report of the player; each returns the form fields of one QoS post, which
 * NLQoSTracker checks and posts to the qosServer.
 */

/*
 * Read by NLTracking: video errors and warnings up to this severity level are sent (1 is the most
 * severe). The level of one error code can be set as "videoErrorSeverity.CODE": LEVEL.
 */
exports.settings = {
  videoErrorTrackLevel: 3
};

/* Every field with a value, as text; ignorePage only marks pages for the tracker. */
function hit(data) {
  var fields = {};
  for (var key in data) {
    var value = data[key];
    if (value !== null && value !== undefined && key !== 'ignorePage') {
      fields[key] = String(value);
    }
  }
  return fields;
}

exports.track = hit;

exports.trackMedia = hit;
