// Stand-in for RxPermissions' headless fragment (com.tbruyelle.rxpermissions2), which no registry
// serves here: asks for a permission and hands the user's answer to the waiting Observable.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissionsFragment extends Fragment {
    private final SparseArray<AsyncSubject<Boolean>> pending = new SparseArray<>();
    private int lastRequestCode;

    Observable<Boolean> request(String permission) {
        // Keeps the answer for a later subscriber: a request made while another is open is
        // answered (refused) at once, before request() returns.
        AsyncSubject<Boolean> answer = AsyncSubject.create();
        // Fragments may use only the low 16 bits of a request code.
        lastRequestCode = (lastRequestCode + 1) & 0xffff;
        pending.put(lastRequestCode, answer);
        requestPermissions(new String[]{permission}, lastRequestCode);
        return answer;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AsyncSubject<Boolean> answer = pending.get(requestCode);
        if (answer != null) {
            pending.remove(requestCode);
            // An interrupted request arrives with no results and counts as refused.
            answer.onNext(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            answer.onComplete();
        }
    }
}
