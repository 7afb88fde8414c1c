// Stand-in for Firebase options: holds the project id, sender id and application id.
package com.google.firebase;

public final class FirebaseOptions {
    private final String projectId;
    private final String gcmSenderId;
    private final String applicationId;

    private FirebaseOptions(String projectId, String gcmSenderId, String applicationId) {
        this.projectId = projectId;
        this.gcmSenderId = gcmSenderId;
        this.applicationId = applicationId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public static final class Builder {
        private String projectId;
        private String gcmSenderId;
        private String applicationId;

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        /**
         * Builds with no checks, so a missing application id passes here, whereas the real builder
         * fails when it is unset.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(projectId, gcmSenderId, applicationId);
        }
    }
}
