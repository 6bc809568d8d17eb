/*
 * Chooses the icon for a task's type: invoke compares the stored type string, ignoring case,
 * against the known types and sets the matching drawable on the stored ImageView. Unknown types
 * share the other_type icon, and a null type leaves the image unchanged.
 */
package com.dorrelor.android.task;

import android.widget.ImageView;

import com.dorrelor.android.R;

public class SetTaskType {
    private String taskType;
    private ImageView task_type_iv;

    public SetTaskType(String taskType, ImageView task_type_iv) {
        this.taskType = taskType;
        this.task_type_iv = task_type_iv;
    }

    /**
     * Nothing is drawn until this is called, so construction alone leaves the ImageView as it was.
     */
    public void invoke() {
        if(taskType!=null){
            if(taskType.equalsIgnoreCase("REGISTER")){ //注册
                task_type_iv.setImageResource(R.drawable.reg);
            }else if(taskType.equalsIgnoreCase("KEYBOARDMAN")){//键盘
                task_type_iv.setImageResource(R.drawable.kb);
            }else if(taskType.equalsIgnoreCase("TRANSACTCARD")){
                task_type_iv.setImageResource(R.drawable.tc);
            }else if(taskType.equalsIgnoreCase("OTHER")){
                task_type_iv.setImageResource(R.drawable.other_type); //其他
            }else if(taskType.equalsIgnoreCase("QUESTIONNAIRE")){ //调查问卷
                task_type_iv.setImageResource(R.drawable.qt);
            }else{                                       //其他全部归于此
                task_type_iv.setImageResource(R.drawable.other_type);
            }
        }
    }
}
