/*
 * Wraps a single TopicFilterDTO, set once in the constructor and read back through its getter, so
 * it can be passed along as an event object.
 */
package com.taltevo.android.vendor.main;

import com.taltevo.rest.ui.forum.TopicFilterDTO;

public class TopicFilterItemClickEvent {
    private TopicFilterDTO topicFilterDTO;
    public TopicFilterItemClickEvent(TopicFilterDTO topicFilterDTO) {
        this.topicFilterDTO = topicFilterDTO;
    }

    public TopicFilterDTO getTopicFilterDTO() {
        return topicFilterDTO;
    }
}
