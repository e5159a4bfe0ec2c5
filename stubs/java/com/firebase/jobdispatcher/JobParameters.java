// Stand-in for firebase-jobdispatcher's JobParameters: the job being run.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
