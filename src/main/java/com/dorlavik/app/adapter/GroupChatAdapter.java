/*
 * Shows a chat conversation in a RecyclerView, choosing one of two row layouts by comparing each
 * message's sender with the user id stored in shared preferences. getItemViewType returns 0 for
 * the current user's messages and 1 for everyone else's. onCreateViewHolder inflates the matching
 * layout into a MyMessages or OtherUserMessages holder, and onBindViewHolder casts the holder back
 * and calls its onInit. Each onInit shows one of four sections (reply, image, video, or text with
 * an optional link preview), hides the others, fills the time and date labels, and makes taps open
 * image, video or web viewer activities. Reply buttons pass the message to the isReplyClick
 * callback, and only MyMessages rows also pass long presses to isLongPressMessage.
 */
package com.dorlavik.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorlavik.app.ImageActivity;
import com.dorlavik.app.R;
import com.dorlavik.app.VideoActivity;
import com.dorlavik.app.WebActivity;
import com.dorlavik.app.beans.MessagesBean;
import com.dorlavik.app.interfaces.isLongPressMessage;
import com.dorlavik.app.interfaces.isReplyClick;
import com.dorlavik.app.utils.MySharedPreferencesData;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * View types are the ints 0 and 1. onCreateViewHolder and onBindViewHolder both treat 1 as another
 * user's message and every other value as the current user's, so any new type would fall into the
 * MyMessages path unless both methods change together.
 */
public class GroupChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for every Glide load and as the starting point of every viewer intent built in the
     * click listeners below.
     */
    private Context context;
    /**
     * Read only in getItemViewType, to get the current user's id for the sender comparison.
     */
    private MySharedPreferencesData mySharedPreferencesData;
    /**
     * After the constructor runs, this holds the caller's own list rather than a copy, and the
     * empty ArrayList is replaced at once. Changes the caller makes to that list show up here, and
     * getLastItemId reads its index 0.
     */
    private List<MessagesBean> listChat = new ArrayList<>();
    /**
     * Receives the whole message bean when any reply button is tapped. The listeners call it
     * directly, so it must be non-null whenever a reply button can be clicked.
     */
    isReplyClick isReplyClick;
    /**
     * Receives a message and its bind-time position on long press. Only MyMessages rows ever call
     * it.
     */
    isLongPressMessage isLongPressMessage;

    /**
     * Stores the list and both callbacks exactly as given and builds the preferences helper from
     * the context. A null list is accepted, and getItemCount and getItemViewType treat it as
     * empty.
     */
    public GroupChatAdapter(@NonNull Context mContext, List<MessagesBean> listChat, isReplyClick isReplyClick, isLongPressMessage isLongPressMessage) {
        this.context = mContext;
        this.listChat = listChat;
        this.isLongPressMessage = isLongPressMessage;
        this.isReplyClick = isReplyClick;
        mySharedPreferencesData = new MySharedPreferencesData(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 gets the layout for others' messages, and 0 or any other value falls through to
        // the own-message layout. attachToRoot is false because RecyclerView adds the row to the
        // parent itself.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_by_others, parent, false);
            return new OtherUserMessages(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_by_me, parent, false);
            return new MyMessages(view);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView never asks to bind a position from it.
        return listChat == null ? 0 : listChat.size();
    }

    // 0 = message sent by the current user, 1 = message sent by someone else
    @Override
    public int getItemViewType(int position) {
        if (listChat != null) {
            MessagesBean bean = listChat.get(position);
            if (bean != null) {
                // For example, with stored user id "u7", a bean whose sentBy is "u7" gives 0 (own
                // layout) and one whose sentBy is "u9" gives 1. getSentBy must be non-null, or
                // equals is called on null and throws NullPointerException.
                return bean.getSentBy().equals(mySharedPreferencesData.getUserID()) ? 0 : 1;
            }
        }
        // A null list or a null bean falls back to type 0, the own-message layout.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The bean is read by position. The holder's class was fixed when it was created for this
        // position's view type.
        MessagesBean messagesBean = listChat.get(position);

        // This branches on the type the holder was created with instead of recomputing it from the
        // bean, so each cast matches the class that onCreateViewHolder built for that type.
        if (holder.getItemViewType() == 1) {
            OtherUserMessages otherUserMessages = (OtherUserMessages) holder;
            // The holder is passed to its own onInit, so inside that method the messages parameter
            // and this are the same object.
            otherUserMessages.onInit(otherUserMessages, messagesBean, position);
        } else {
            MyMessages myMessages = (MyMessages) holder;
            myMessages.onInit(myMessages, messagesBean, position);
        }
    }

    /**
     * Holds the views of a row for a message from another user. Every view in
     * item_message_by_others is looked up once here, so binding only sets content, visibility and
     * listeners. Unlike MyMessages, this row also shows the sender's name in that sender's colour,
     * and it attaches no long-press handlers.
     */
    class OtherUserMessages extends RecyclerView.ViewHolder {

        private RelativeLayout relImage, relVideo, relText;
        private AppCompatTextView txtUserName, txtTextMessage, txtDate, txtTime, txtReply, txtTimeImage, txtReplyImage;
        private AppCompatTextView txtRepliedTime, txtRepliedOtherTextMessage, txtRepliedTextMessage, txtRepliedReply, txtTimeVideo, txtReplyVideo;
        private AppCompatTextView txtRepliedOtherUserNameImage, txtRepliedOtherUserNameVideo, txtRepliedOtherUserName;

        private AppCompatImageView imgImage, imgVideo, imgRepliedImage, imgRepliedVideo;
        private LinearLayout cardRepliedMessageView, relReplied;

        private TextView txtMetaDataName, txtMetaDataDesc, txtMetaDataLink;
        private ImageView imgMetaDataPreview;
        private RelativeLayout relMetaData;
        private MaterialCardView cardRepliedImageView, cardRepliedVideoView;

        /**
         * Every id looked up here must exist in item_message_by_others. findViewById returns null
         * for a missing id, and the first bind that touches that field then throws.
         */
        OtherUserMessages(@NonNull View itemView) {
            super(itemView);

            relMetaData = itemView.findViewById(R.id.relMetaData);
            imgMetaDataPreview = itemView.findViewById(R.id.imgMetaDataPreview);
            txtMetaDataName = itemView.findViewById(R.id.txtMetaDataName);
            txtMetaDataDesc = itemView.findViewById(R.id.txtMetaDataDesc);
            txtMetaDataLink = itemView.findViewById(R.id.txtMetaDataLink);

            relText = itemView.findViewById(R.id.relText);
            txtTextMessage = itemView.findViewById(R.id.txtTextMessage);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtTime = itemView.findViewById(R.id.txtTime);
            txtReply = itemView.findViewById(R.id.txtReply);

            relImage = itemView.findViewById(R.id.relImage);
            imgImage = itemView.findViewById(R.id.imgImage);
            txtTimeImage = itemView.findViewById(R.id.txtTimeImage);
            txtReplyImage = itemView.findViewById(R.id.txtReplyImage);

            txtUserName = itemView.findViewById(R.id.txtUserName);

            relVideo = itemView.findViewById(R.id.relVideo);
            imgVideo = itemView.findViewById(R.id.imgVideo);
            txtTimeVideo = itemView.findViewById(R.id.txtTimeVideo);
            txtReplyVideo = itemView.findViewById(R.id.txtReplyVideo);

            relReplied = itemView.findViewById(R.id.relReplied);
            cardRepliedVideoView = itemView.findViewById(R.id.cardRepliedVideoView);
            imgRepliedVideo = itemView.findViewById(R.id.imgRepliedVideo);
            txtRepliedOtherUserNameVideo = itemView.findViewById(R.id.txtRepliedOtherUserNameVideo);

            cardRepliedImageView = itemView.findViewById(R.id.cardRepliedImageView);
            imgRepliedImage = itemView.findViewById(R.id.imgRepliedImage);
            txtRepliedOtherUserNameImage = itemView.findViewById(R.id.txtRepliedOtherUserNameImage);

            cardRepliedMessageView = itemView.findViewById(R.id.cardRepliedMessageView);
            txtRepliedOtherUserName = itemView.findViewById(R.id.txtRepliedOtherUserName);
            txtRepliedOtherTextMessage = itemView.findViewById(R.id.txtRepliedOtherTextMessage);
            txtRepliedTextMessage = itemView.findViewById(R.id.txtRepliedTextMessage);
            txtRepliedTime = itemView.findViewById(R.id.txtRepliedTime);
            txtRepliedReply = itemView.findViewById(R.id.txtRepliedReply);
        }

        /**
         * Shows exactly one section: relReplied if the message is a reply, otherwise relImage,
         * relVideo or relText, chosen by checking isImage and then isVideo. Each branch sets the
         * visibility of all sibling sections, because a recycled holder still carries the previous
         * message's visibility.
         */
        void onInit(OtherUserMessages messages, MessagesBean messagesBean, int position) {
            if (messagesBean.isReply()) {
                messages.relReplied.setVisibility(View.VISIBLE);
                messages.relText.setVisibility(View.GONE);
                messages.relImage.setVisibility(View.GONE);
                messages.relVideo.setVisibility(View.GONE);

                // Inside a reply, the quoted message picks one of three cards: image if
                // isReplyOfMsgImage is set, else video if isReplyOfMsgVideo is set, else text. The
                // flags are checked in that order, so image wins when both are true.
                if (messagesBean.isReplyOfMsgImage()) {
                    messages.cardRepliedImageView.setVisibility(View.VISIBLE);
                    messages.cardRepliedMessageView.setVisibility(View.GONE);
                    messages.cardRepliedVideoView.setVisibility(View.GONE);
                    // Glide.with can throw, for instance when the context's activity has already
                    // been destroyed. The catch skips only the load, so the rest of the row still
                    // binds.
                    try {
                        Glide.with(context).load(messagesBean.getRepliedMsgUsrMsg()).into(messages.imgRepliedImage);
                    } catch (Exception ignored) {
                    }
                    messages.txtRepliedOtherUserNameImage.setText(messagesBean.getRepliedMsgUsrName());
                    // parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                    // IllegalArgumentException on anything else. That exception is not caught
                    // here, so the stored colour of the quoted author must be in one of those
                    // forms.
                    messages.txtRepliedOtherUserNameImage.setTextColor(Color.parseColor(messagesBean.getRepliedMsgUsrColor()));
                    messages.cardRepliedImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The viewer gets the quoted author and the quoted image URL, but the
                            // timestamp of this replying bean. Joining with "" makes the extra a
                            // String in every case, and a null URL becomes the text "null".
                            context.startActivity(new Intent(context, ImageActivity.class)
                                    .putExtra("sentBy", messagesBean.getRepliedMsgUsrName())
                                    .putExtra("sentTime", messagesBean.getTimestamp())
                                    .putExtra("imageURL", "" + messagesBean.getRepliedMsgUsrMsg()));
                        }
                    });
                } else if (messagesBean.isReplyOfMsgVideo()) {
                    messages.cardRepliedImageView.setVisibility(View.GONE);
                    messages.cardRepliedMessageView.setVisibility(View.GONE);
                    messages.cardRepliedVideoView.setVisibility(View.VISIBLE);
                    try {
                        // For a quoted video, the same URL is given to Glide as the card preview
                        // and to VideoActivity when the card is tapped.
                        Glide.with(context).load(messagesBean.getRepliedMsgUsrMsg()).into(messages.imgRepliedVideo);
                    } catch (Exception ignored) {
                    }
                    messages.txtRepliedOtherUserNameVideo.setText(messagesBean.getRepliedMsgUsrName());
                    messages.txtRepliedOtherUserNameVideo.setTextColor(Color.parseColor(messagesBean.getRepliedMsgUsrColor()));
                    messages.cardRepliedVideoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, VideoActivity.class)
                                    .putExtra("videoURL", "" + messagesBean.getRepliedMsgUsrMsg())
                                    .putExtra("sentBy", messagesBean.getRepliedMsgUsrName())
                                    .putExtra("sentTime", messagesBean.getTimestamp()));
                        }
                    });

                } else {
                    // A quoted text message shows its text, its author and the author's colour.
                    // This card gets no tap action.
                    messages.cardRepliedImageView.setVisibility(View.GONE);
                    messages.cardRepliedMessageView.setVisibility(View.VISIBLE);
                    messages.cardRepliedVideoView.setVisibility(View.GONE);

                    messages.txtRepliedOtherTextMessage.setText(messagesBean.getRepliedMsgUsrMsg());
                    messages.txtRepliedOtherUserName.setText(messagesBean.getRepliedMsgUsrName());
                    messages.txtRepliedOtherUserName.setTextColor(Color.parseColor(messagesBean.getRepliedMsgUsrColor()));
                }

                // Whatever kind of message is quoted, the reply's own text goes into
                // txtRepliedTextMessage, and the reply button passes the whole bean to the
                // callback.
                messages.txtRepliedTextMessage.setText(messagesBean.getMessage());
                messages.txtRepliedReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isReplyClick.onClickedReplyBtn(messagesBean);
                    }
                });
            } else {
                // This is not a reply, so the reply section is hidden and the message's own kind
                // decides between image, video and text.
                messages.relReplied.setVisibility(View.GONE);

                if (messagesBean.isImage()) {
                    messages.relText.setVisibility(View.GONE);
                    messages.relVideo.setVisibility(View.GONE);
                    messages.relImage.setVisibility(View.VISIBLE);
                    try {
                        // For image messages the message text is the image URL. centerCrop fills
                        // the thumbnail frame and trims whatever overflows it.
                        Glide.with(context).load(messagesBean.getMessage()).centerCrop().into(messages.imgImage);
                    } catch (Exception ignored) {
                    }
                    messages.relImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping opens the image full size, labelled with the sender's
                            // username and the message timestamp.
                            context.startActivity(new Intent(context, ImageActivity.class)
                                    .putExtra("sentBy", messagesBean.getUsername())
                                    .putExtra("sentTime", messagesBean.getTimestamp())
                                    .putExtra("imageURL", "" + messagesBean.getMessage()));
                        }
                    });
                    // The image row's own reply button passes this bean to the reply callback.
                    messages.txtReplyImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isReplyClick.onClickedReplyBtn(messagesBean);
                        }
                    });
                } else if (messagesBean.isVideo()) {
                    messages.relVideo.setVisibility(View.VISIBLE);
                    messages.relText.setVisibility(View.GONE);
                    messages.relImage.setVisibility(View.GONE);
                    messages.txtTextMessage.setText(messagesBean.getMessage());
                    try {
                        // For video messages the message text is the video URL. Glide loads it as
                        // the preview, and a tap passes it to VideoActivity.
                        Glide.with(context).load(messagesBean.getMessage()).centerCrop().into(messages.imgVideo);
                    } catch (Exception ignored) {
                    }
                    messages.relVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, VideoActivity.class)
                                    .putExtra("videoURL", "" + messagesBean.getMessage())
                                    .putExtra("sentBy", messagesBean.getUsername())
                                    .putExtra("sentTime", messagesBean.getTimestamp()));
                        }
                    });
                    // The video row's own reply button passes this bean to the reply callback.
                    messages.txtReplyVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isReplyClick.onClickedReplyBtn(messagesBean);
                        }
                    });
                } else {
                    messages.relVideo.setVisibility(View.GONE);
                    messages.relText.setVisibility(View.VISIBLE);
                    messages.relImage.setVisibility(View.GONE);

                    messages.txtTextMessage.setText(messagesBean.getMessage());
                    // The text row's reply button passes this bean to the reply callback.
                    messages.txtReply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isReplyClick.onClickedReplyBtn(messagesBean);
                        }
                    });

                    // A link preview appears only inside text messages. When isMetaData is false
                    // the whole block is hidden, so a recycled row does not keep an earlier
                    // preview. Here relMetaData is this holder's own field, the same object as
                    // messages.relMetaData.
                    if (messagesBean.isMetaData()) {
                        relMetaData.setVisibility(View.VISIBLE);
                        relMetaData.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Tapping the preview opens WebActivity with the preview URL in
                                // the loadURL extra.
                                context.startActivity(new Intent(context, WebActivity.class)
                                        .putExtra("loadURL",
                                                messagesBean.getMetaDataUrl()
                                        )
                                );
                            }
                        });
                        // getMetaDataImage must be non-null. An empty string hides the preview
                        // image instead of starting a load.
                        if (messagesBean.getMetaDataImage().length() > 0) {
                            messages.imgMetaDataPreview.setVisibility(View.VISIBLE);
                            try {
                                Glide.with(context).load(messagesBean.getMetaDataImage()).into(messages.imgMetaDataPreview);
                            } catch (Exception ignored) {
                            }
                        } else {
                            messages.imgMetaDataPreview.setVisibility(View.GONE);
                        }

                        // The title's length decides all three text fields below, so name,
                        // description and link appear or disappear together. For example, a
                        // preview with an empty title but a non-empty description hides the
                        // description too.
                        if (messagesBean.getMetaDataTitle().length() > 0) {
                            messages.txtMetaDataName.setVisibility(View.VISIBLE);
                            messages.txtMetaDataName.setText(messagesBean.getMetaDataTitle());
                        } else {
                            messages.txtMetaDataName.setVisibility(View.GONE);
                        }
                        if (messagesBean.getMetaDataTitle().length() > 0) {
                            messages.txtMetaDataDesc.setVisibility(View.VISIBLE);
                            messages.txtMetaDataDesc.setText(messagesBean.getMetaDataDesc());
                        } else {
                            messages.txtMetaDataDesc.setVisibility(View.GONE);
                        }
                        if (messagesBean.getMetaDataTitle().length() > 0) {
                            messages.txtMetaDataLink.setVisibility(View.VISIBLE);
                            messages.txtMetaDataLink.setText(messagesBean.getMetaDataUrl());
                        } else {
                            messages.txtMetaDataLink.setVisibility(View.GONE);
                        }
                    } else {
                        relMetaData.setVisibility(View.GONE);
                    }
                }
            }

            // These fields are bound for every message kind once the branch is done. All four time
            // labels get the same value, because only the label inside the visible section can be
            // seen. The sender colour follows the same parseColor rule as the quoted author
            // colour.
            messages.txtUserName.setText(messagesBean.getUsername());
            messages.txtTime.setText(messagesBean.getTime());
            messages.txtTimeImage.setText(messagesBean.getTime());
            messages.txtTimeVideo.setText(messagesBean.getTime());
            messages.txtRepliedTime.setText(messagesBean.getTime());
            messages.txtUserName.setTextColor(Color.parseColor(messagesBean.getColor()));

            // The date header shows only when isShowDate is set. Hiding it otherwise keeps a
            // recycled row from showing a stale date.
            if (messagesBean.isShowDate()) {
                messages.txtDate.setText(messagesBean.getDate());
                messages.txtDate.setVisibility(View.VISIBLE);
            } else {
                messages.txtDate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the views of a row for a message the current user sent, in item_message_by_me. It has
     * the same views as OtherUserMessages except the sender name. It also adds long-press handlers
     * that pass the message and its bind-time position to isLongPressMessage.
     */
    class MyMessages extends RecyclerView.ViewHolder {
        private RelativeLayout relImage, relVideo, relText;
        private AppCompatTextView txtTextMessage, txtDate, txtTime, txtReply, txtTimeImage, txtReplyImage;
        private AppCompatTextView txtRepliedTime, txtRepliedOtherTextMessage, txtRepliedTextMessage, txtRepliedReply, txtTimeVideo, txtReplyVideo;
        private AppCompatTextView txtRepliedOtherUserNameImage, txtRepliedOtherUserNameVideo, txtRepliedOtherUserName;

        private AppCompatImageView imgImage, imgVideo, imgRepliedImage, imgRepliedVideo;
        private LinearLayout cardRepliedMessageView, relReplied;

        private TextView txtMetaDataName, txtMetaDataDesc, txtMetaDataLink;
        private ImageView imgMetaDataPreview;
        private RelativeLayout relMetaData;
        private MaterialCardView cardRepliedImageView, cardRepliedVideoView;


        /**
         * As in OtherUserMessages, every id must exist in item_message_by_me, or the field stays
         * null and binding it throws.
         */
        MyMessages(@NonNull View itemView) {
            super(itemView);
            relMetaData = itemView.findViewById(R.id.relMetaData);
            imgMetaDataPreview = itemView.findViewById(R.id.imgMetaDataPreview);
            txtMetaDataName = itemView.findViewById(R.id.txtMetaDataName);
            txtMetaDataDesc = itemView.findViewById(R.id.txtMetaDataDesc);
            txtMetaDataLink = itemView.findViewById(R.id.txtMetaDataLink);

            relText = itemView.findViewById(R.id.relText);
            txtTextMessage = itemView.findViewById(R.id.txtTextMessage);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtTime = itemView.findViewById(R.id.txtTime);
            txtReply = itemView.findViewById(R.id.txtReply);

            relImage = itemView.findViewById(R.id.relImage);
            imgImage = itemView.findViewById(R.id.imgImage);
            txtTimeImage = itemView.findViewById(R.id.txtTimeImage);
            txtReplyImage = itemView.findViewById(R.id.txtReplyImage);

            relVideo = itemView.findViewById(R.id.relVideo);
            imgVideo = itemView.findViewById(R.id.imgVideo);
            txtTimeVideo = itemView.findViewById(R.id.txtTimeVideo);
            txtReplyVideo = itemView.findViewById(R.id.txtReplyVideo);

            relReplied = itemView.findViewById(R.id.relReplied);
            cardRepliedVideoView = itemView.findViewById(R.id.cardRepliedVideoView);
            imgRepliedVideo = itemView.findViewById(R.id.imgRepliedVideo);
            txtRepliedOtherUserNameVideo = itemView.findViewById(R.id.txtRepliedOtherUserNameVideo);

            cardRepliedImageView = itemView.findViewById(R.id.cardRepliedImageView);
            imgRepliedImage = itemView.findViewById(R.id.imgRepliedImage);
            txtRepliedOtherUserNameImage = itemView.findViewById(R.id.txtRepliedOtherUserNameImage);

            cardRepliedMessageView = itemView.findViewById(R.id.cardRepliedMessageView);
            txtRepliedOtherUserName = itemView.findViewById(R.id.txtRepliedOtherUserName);
            txtRepliedOtherTextMessage = itemView.findViewById(R.id.txtRepliedOtherTextMessage);
            txtRepliedTextMessage = itemView.findViewById(R.id.txtRepliedTextMessage);
            txtRepliedTime = itemView.findViewById(R.id.txtRepliedTime);
            txtRepliedReply = itemView.findViewById(R.id.txtRepliedReply);
        }

        /**
         * Selects sections the same way as OtherUserMessages.onInit. position is final so the
         * anonymous long-press listeners can capture it, and they report that captured value
         * rather than re-reading it at press time.
         */
        void onInit(MyMessages myMessages, MessagesBean messagesBean, final int position) {
            if (messagesBean.isReply()) {
                myMessages.relReplied.setVisibility(View.VISIBLE);
                myMessages.relText.setVisibility(View.GONE);
                myMessages.relImage.setVisibility(View.GONE);
                myMessages.relVideo.setVisibility(View.GONE);

                // The quoted-image card gets both a tap handler that opens the viewer and a
                // long-press handler that reports the message.
                if (messagesBean.isReplyOfMsgImage()) {
                    myMessages.cardRepliedImageView.setVisibility(View.VISIBLE);
                    myMessages.cardRepliedMessageView.setVisibility(View.GONE);
                    myMessages.cardRepliedVideoView.setVisibility(View.GONE);
                    try {
                        Glide.with(context).load(messagesBean.getRepliedMsgUsrMsg()).into(myMessages.imgRepliedImage);
                    } catch (Exception ignored) {
                    }
                    myMessages.txtRepliedOtherUserNameImage.setText(messagesBean.getRepliedMsgUsrName());
                    myMessages.txtRepliedOtherUserNameImage.setTextColor(Color.parseColor(messagesBean.getRepliedMsgUsrColor()));
                    myMessages.cardRepliedImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ImageActivity.class)
                                    .putExtra("sentBy", messagesBean.getRepliedMsgUsrName())
                                    .putExtra("sentTime", messagesBean.getTimestamp())
                                    .putExtra("imageURL", "" + messagesBean.getRepliedMsgUsrMsg()));
                        }
                    });
                    // Returning true consumes the long press, so the view does not treat it as a
                    // click as well.
                    myMessages.cardRepliedImageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            isLongPressMessage.onActionOpen(messagesBean, position);
                            return true;
                        }
                    });
                } else if (messagesBean.isReplyOfMsgVideo()) {
                    myMessages.cardRepliedImageView.setVisibility(View.GONE);
                    myMessages.cardRepliedMessageView.setVisibility(View.GONE);
                    myMessages.cardRepliedVideoView.setVisibility(View.VISIBLE);
                    try {
                        Glide.with(context).load(messagesBean.getRepliedMsgUsrMsg()).into(myMessages.imgRepliedVideo);
                    } catch (Exception ignored) {
                    }
                    myMessages.txtRepliedOtherUserNameVideo.setText(messagesBean.getRepliedMsgUsrName());
                    myMessages.txtRepliedOtherUserNameVideo.setTextColor(Color.parseColor(messagesBean.getRepliedMsgUsrColor()));
                    myMessages.cardRepliedVideoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, VideoActivity.class)
                                    .putExtra("videoURL", "" + messagesBean.getRepliedMsgUsrMsg())
                                    .putExtra("sentBy", messagesBean.getRepliedMsgUsrName())
                                    .putExtra("sentTime", messagesBean.getTimestamp()));
                        }
                    });
                    // This returns true as the quoted-image card does, so the long press on the
                    // video card is consumed.
                    myMessages.cardRepliedVideoView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            isLongPressMessage.onActionOpen(messagesBean, position);
                            return true;
                        }
                    });
                } else {
                    myMessages.cardRepliedImageView.setVisibility(View.GONE);
                    myMessages.cardRepliedMessageView.setVisibility(View.VISIBLE);
                    myMessages.cardRepliedVideoView.setVisibility(View.GONE);

                    myMessages.txtRepliedOtherTextMessage.setText(messagesBean.getRepliedMsgUsrMsg());
                    myMessages.txtRepliedOtherUserName.setText(messagesBean.getRepliedMsgUsrName());
                    myMessages.txtRepliedOtherUserName.setTextColor(Color.parseColor(messagesBean.getRepliedMsgUsrColor()));
                    // Unlike the image and video cards, this handler returns false, so the long
                    // press on a quoted text card is not reported as handled.
                    myMessages.cardRepliedMessageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            isLongPressMessage.onActionOpen(messagesBean, position);
                            return false;
                        }
                    });
                }

                myMessages.txtRepliedTextMessage.setText(messagesBean.getMessage());
                // The reply button passes the replying bean, not the quoted one, to the callback.
                myMessages.txtRepliedReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isReplyClick.onClickedReplyBtn(messagesBean);
                    }
                });
                // A long press anywhere on the reply section also reports the message. This is
                // registered whichever inner card is showing.
                myMessages.relReplied.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        isLongPressMessage.onActionOpen(messagesBean, position);

                        return false;
                    }
                });
            } else {
                // This is not a reply, so the reply section is hidden and the message's own kind
                // decides between image, video and text.
                myMessages.relReplied.setVisibility(View.GONE);
                if (messagesBean.isImage()) {
                    myMessages.relText.setVisibility(View.GONE);
                    myMessages.relVideo.setVisibility(View.GONE);
                    myMessages.relImage.setVisibility(View.VISIBLE);
                    try {
                        Glide.with(context).load(messagesBean.getMessage()).centerCrop().into(myMessages.imgImage);
                    } catch (Exception ignored) {
                    }
                    myMessages.relImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ImageActivity.class)
                                    .putExtra("sentBy", messagesBean.getUsername())
                                    .putExtra("sentTime", messagesBean.getTimestamp())
                                    .putExtra("imageURL", "" + messagesBean.getMessage()));
                        }
                    });
                    // A long press on an own image reports the message and consumes the press.
                    // Ordinary taps on the same view still open the viewer.
                    myMessages.relImage.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            isLongPressMessage.onActionOpen(messagesBean, position);

                            return true;
                        }
                    });
                    myMessages.txtReplyImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isReplyClick.onClickedReplyBtn(messagesBean);
                        }
                    });
                } else if (messagesBean.isVideo()) {
                    myMessages.relVideo.setVisibility(View.VISIBLE);
                    myMessages.relText.setVisibility(View.GONE);
                    myMessages.relImage.setVisibility(View.GONE);

                    myMessages.txtTextMessage.setText(messagesBean.getMessage());
                    try {
                        Glide.with(context).load(messagesBean.getMessage()).centerCrop().into(myMessages.imgVideo);
                    } catch (Exception ignored) {
                    }
                    myMessages.relVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, VideoActivity.class)
                                    .putExtra("videoURL", "" + messagesBean.getMessage())
                                    .putExtra("sentBy", messagesBean.getUsername())
                                    .putExtra("sentTime", messagesBean.getTimestamp()));
                        }
                    });
                    // A long press on an own video reports the message and consumes the press.
                    // Taps still open VideoActivity.
                    myMessages.relVideo.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            isLongPressMessage.onActionOpen(messagesBean, position);

                            return true;
                        }
                    });
                    // The video row's own reply button passes this bean to the reply callback.
                    myMessages.txtReplyVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isReplyClick.onClickedReplyBtn(messagesBean);
                        }
                    });

                } else {
                    myMessages.relVideo.setVisibility(View.GONE);
                    myMessages.relText.setVisibility(View.VISIBLE);
                    myMessages.relImage.setVisibility(View.GONE);
                    // The preview block starts hidden and is shown again below only when
                    // isMetaData is set.
                    myMessages.relMetaData.setVisibility(View.GONE);

                    myMessages.txtTextMessage.setText(messagesBean.getMessage());
                    // The text row's reply button passes this bean to the reply callback.
                    myMessages.txtReply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isReplyClick.onClickedReplyBtn(messagesBean);
                        }
                    });
                    // This long-press handler sits on the reply button txtReply. relText gets its
                    // own long-press handler after the branch.
                    myMessages.txtReply.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            isLongPressMessage.onActionOpen(messagesBean, position);

                            return true;
                        }
                    });

                    // Same link-preview rules as the other row: shown only for text messages, and
                    // hidden again when isMetaData is false.
                    if (messagesBean.isMetaData()) {
                        relMetaData.setVisibility(View.VISIBLE);
                        relMetaData.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                context.startActivity(new Intent(context, WebActivity.class)
                                        .putExtra("loadURL",
                                                messagesBean.getMetaDataUrl()
                                        )
                                );
                            }
                        });
                        // getMetaDataImage must be non-null, and an empty string hides the preview
                        // image.
                        if (messagesBean.getMetaDataImage().length() > 0) {
                            myMessages.imgMetaDataPreview.setVisibility(View.VISIBLE);
                            try {
                                Glide.with(context).load(messagesBean.getMetaDataImage()).into(myMessages.imgMetaDataPreview);
                            } catch (Exception ignored) {
                            }
                        } else {
                            myMessages.imgMetaDataPreview.setVisibility(View.GONE);
                        }

                        // As in the other row, the title's length alone controls the name,
                        // description and link fields.
                        if (messagesBean.getMetaDataTitle().length() > 0) {
                            myMessages.txtMetaDataName.setVisibility(View.VISIBLE);
                            myMessages.txtMetaDataName.setText(messagesBean.getMetaDataTitle());
                        } else {
                            myMessages.txtMetaDataName.setVisibility(View.GONE);
                        }
                        if (messagesBean.getMetaDataTitle().length() > 0) {
                            myMessages.txtMetaDataDesc.setVisibility(View.VISIBLE);
                            myMessages.txtMetaDataDesc.setText(messagesBean.getMetaDataDesc());
                        } else {
                            myMessages.txtMetaDataDesc.setVisibility(View.GONE);
                        }
                        if (messagesBean.getMetaDataTitle().length() > 0) {
                            myMessages.txtMetaDataLink.setVisibility(View.VISIBLE);
                            myMessages.txtMetaDataLink.setText(messagesBean.getMetaDataUrl());
                        } else {
                            myMessages.txtMetaDataLink.setVisibility(View.GONE);
                        }
                    } else {
                        relMetaData.setVisibility(View.GONE);
                    }
                }
            }

            // This is set on every bind whatever the message kind, so it replaces any relText
            // long-press handler left from an earlier bind of this holder.
            myMessages.relText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    isLongPressMessage.onActionOpen(messagesBean, position);

                    return false;
                }
            });
            // Own messages show no sender name. Only the four time labels and the date header are
            // filled, and the time labels all get the same value.
            myMessages.txtTime.setText(messagesBean.getTime());
            myMessages.txtTimeImage.setText(messagesBean.getTime());
            myMessages.txtTimeVideo.setText(messagesBean.getTime());
            myMessages.txtRepliedTime.setText(messagesBean.getTime());

            // The date header shows only when isShowDate is set, and is hidden otherwise so a
            // recycled row shows no stale date.
            if (messagesBean.isShowDate()) {
                myMessages.txtDate.setText(messagesBean.getDate());
                myMessages.txtDate.setVisibility(View.VISIBLE);
            } else {
                myMessages.txtDate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the message id of the element at index 0, the first item in list order. It throws
     * IndexOutOfBoundsException on an empty list and NullPointerException when the list is null.
     */
    public String getLastItemId() {
        return listChat.get(0).getMessage_id();
    }
}
