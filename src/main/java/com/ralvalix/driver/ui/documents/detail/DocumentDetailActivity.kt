/*
 * Shows one document's detail screen by hosting DocumentDetailFragment in contentFrame and
 * forwarding touch events to it. Callers build the launch intent with createIntent, which carries
 * the document under the "Document" extra. The fragment comes from an injected lazy provider, so
 * it is created only when first asked for.
 */
package com.ralvalix.driver.ui.documents.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.DocumentDetailFragment
import unnamed.DocumentDetailViewModel
import unnamed.DocumentModel
import unnamed.FragmentHelper

class DocumentDetailActivity : AppActivity2<DocumentDetailViewModel>() {

    @Inject @JvmField var fragmentProvider: dagger.Lazy<DocumentDetailFragment>? = null
    override val layoutId = R.layout.document_detail_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment is added only when the frame is empty, so a second fragment is not stacked
        // over the one restored after recreation.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragmentToActivity(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The fragment shown in the container is used; after recreation it is the restored instance.
        // Without one, the lazy provider is asked, and this throws if injection left the field null.
        val shown = supportFragmentManager.findFragmentById(R.id.contentFrame) as? DocumentDetailFragment
        (shown ?: fragmentProvider?.get()!!).onTouchEvent(event)
        return super.onTouchEvent(event)
    }


    override val viewModelClass = DocumentDetailViewModel::class.java

    companion object IntentFactory {
        fun createIntent(context: Context, document: DocumentModel?): Intent {
            val intent = Intent(context, DocumentDetailActivity::class.java)
            intent.putExtra("Document", document)
            // CLEAR_TOP removes activities above an existing instance in the task. A null document
            // is stored as a null extra.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }
}
