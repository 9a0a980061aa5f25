package com.garlavo.ahl.phone.fragment.content;

import com.garlavo.ahl.library.base.BaseContentFragment;

/**
 *基类
 *
 */
public abstract class BaseContentFragmentPhone extends BaseContentFragment {

}
