/*
 * Google Analytics tracking module (CommonJS, run by JSTrackingEngine). Each function returns the
 * fields of one GA hit, which NLGATracker checks and sends: a screen view for a "PAGE" event
 * (screenName), otherwise an event (category, action, label and a whole-number value).
 * gaDimension and gaMetric are comma lists of custom dimensions and metrics, first index 1.
 */

exports.settings = {};

function text(value) {
  return value === null || value === undefined ? '' : String(value);
}

function whole(value) {
  var number = parseInt(text(value), 10);
  return String(isNaN(number) ? 0 : number);
}

exports.track = function (data) {
  if (text(data._trackType) === 'PAGE') {
    return {
      screenName: text(data.screenName),
      gaDimension: text(data.gaDimension),
      gaMetric: text(data.gaMetric)
    };
  }
  return {
    category: text(data.category),
    action: text(data.action),
    label: text(data.label),
    value: whole(data.value),
    gaDimension: text(data.gaDimension),
    gaMetric: text(data.gaMetric)
  };
};

/* A media report: action is what the player did (START, COMPLETE, ...), value the play time in s. */
exports.trackMedia = function (data) {
  return {
    category: 'Video',
    action: text(data._mediaAction),
    label: text(data._name),
    value: whole(data._playTime),
    gaDimension: text(data.gaDimension),
    gaMetric: text(data.gaMetric)
  };
};
