/*
 * Empty fragment, used as both destinations of the success step.
 */
package app.identification.flow;

import androidx.fragment.app.Fragment;

public class SuccessFragment extends Fragment
{
}
