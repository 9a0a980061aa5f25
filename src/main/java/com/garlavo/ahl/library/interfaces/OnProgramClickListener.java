package com.garlavo.ahl.library.interfaces;

import com.garlavo.ahl.library.bean.highlights.Program;

/**
 * Callback receiving the Program whose item was clicked by the user.
 */
public interface OnProgramClickListener {

    void onClick(Program program);
}
