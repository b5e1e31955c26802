package com.fenlero.campus.entity;

import java.util.List;

/** The data of TopicEvent/getTopicComment: the topic's comments. */
public class TopicInfo {

	private List<TopicComment> topiclist;

	public List<TopicComment> getTopiclist() {
		return topiclist;
	}
}
