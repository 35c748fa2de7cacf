/*
 * Tree node for comments: each entry can hold child comments of the same type in childList, so
 * replies nest to any depth.
 */
package com.renvovan.rainbowchat.bean;

import java.util.List;

public class CommentListBean {
    public String commonId;
    public String content;
    public String createTime;
    /**
     * Like-count is kept as a String, so any arithmetic needs parsing by the caller.
     */
    public String goodNum; //评论的点赞数量
    public String nickname; //评论显示的昵称或备注
    public String userId;
    public List<CommentListBean> childList; //子列表数据
}
