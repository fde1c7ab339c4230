/*
 * Holds a trace recording's name, start and end, and its client ID, topic and message type
 * filters. These are filled through the Builder's chained setters and fixed into a settings object
 * by build. Fields are final with getters only, and the three filter sets are insertion-ordered,
 * so duplicates are dropped and the order of first addition is kept.
 */
package settings;

import com.hivemq.spi.message.Message;

import java.util.LinkedHashSet;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * What a trace recording records: its name, when it runs, and the client IDs, topics and message
 * types it is filtered on. Built with {@link Builder}.
 */
public class TraceRecordingSettings {

    private final String name;
    private final DateTime startDate;
    private final DateTime endDate;
    private final Set<String> clientIdFilters;
    private final Set<String> topicFilters;
    private final Set<Class<? extends Message>> messageTypes;

    /**
     * Takes the builder's sets themselves, so adds on the same builder after build change every
     * settings built from it, and a getter's caller can change the set it gets.
     */
    private TraceRecordingSettings(final Builder builder) {
        name = builder.name;
        startDate = builder.startDate;
        endDate = builder.endDate;
        clientIdFilters = builder.clientIdFilters;
        topicFilters = builder.topicFilters;
        messageTypes = builder.messageTypes;
    }

    public String getName() {
        return name;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public Set<String> getClientIdFilters() {
        return clientIdFilters;
    }

    public Set<String> getTopicFilters() {
        return topicFilters;
    }

    public Set<Class<? extends Message>> getMessageTypes() {
        return messageTypes;
    }

    /**
     * Collects the settings one by one.
     */
    public static class Builder {

        /**
         * The name and dates stay null unless set; build does not check them, and the service test
         * builds with only a name.
         */
        private String name;
        private DateTime startDate;
        private DateTime endDate;
        private final Set<String> clientIdFilters = new LinkedHashSet<>();
        private final Set<String> topicFilters = new LinkedHashSet<>();
        private final Set<Class<? extends Message>> messageTypes = new LinkedHashSet<>();

        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        public Builder startDate(final DateTime startDate) {
            this.startDate = startDate;
            return this;
        }

        public Builder endDate(final DateTime endDate) {
            this.endDate = endDate;
            return this;
        }

        public Builder addClientIdFilter(final String clientId) {
            clientIdFilters.add(clientId);
            return this;
        }

        public Builder addTopicFilter(final String topic) {
            topicFilters.add(topic);
            return this;
        }

        public Builder addMessageType(final Class<? extends Message> messageType) {
            messageTypes.add(messageType);
            return this;
        }

        public TraceRecordingSettings build() {
            return new TraceRecordingSettings(this);
        }
    }
}
